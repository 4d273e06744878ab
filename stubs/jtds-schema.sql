-- Stand-in schema for the app's SQL Server database: the tables and columns that the app's SQL names.
create table if not exists W2W_Registration (Registration_ID int identity primary key, First_Name varchar(100),
  specialization varchar(100), Location varchar(100), City varchar(100), Mobile_No varchar(20), Email_ID varchar(100),
  Password varchar(100), Profession varchar(20), IsActive int);
create table if not exists DPAppointmentTable (AID int identity primary key, PRegID int, DRegID int,
  AppointmentDate datetime, ConsultFor varchar(200), PFlag int, DFlag int);
create table if not exists PrescriptionTable (PRegID int, DRegID int, PrescriptionImage varbinary(max));
